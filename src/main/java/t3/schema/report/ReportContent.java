package t3.schema.report;

/** 
 * 
 * Some simple text section.
 */
public interface ReportContent {
    
}
