package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * Where a masking job's source is chosen (the masking tab), for a {@link MaskingJobSource}.
 */
interface JobSourceContext {
}
