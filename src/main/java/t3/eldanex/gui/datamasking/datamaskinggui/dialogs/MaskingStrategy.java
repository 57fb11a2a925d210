/*
 * The nine ways a field can be treated, from unmasked to shuffled.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

public enum MaskingStrategy
{
	NOT_MASKED,
	NULL_OUT,
	MASK_ENTIRE_STRING,
	NEGATE_BOOLEAN,
	EMPTY_ARRAY,
	SCRAMBLE_CHARACTERS,
	GENERATE_NEW_OBJECT_ID,
	REMOVE_FIELD,
	SHUFFLE;

}
