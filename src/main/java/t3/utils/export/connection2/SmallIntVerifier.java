/*
 * Accepts strings of up to three ASCII digits except exactly "0": "25" and "007" pass, "1000" and
 * "-5" fail.
 */
package t3.utils.export.connection2;

import t3.utils.textinput.NonNegativeIntVerifier;

class SmallIntVerifier extends NonNegativeIntVerifier {
    final PageSizeCombo generator;

    SmallIntVerifier(final PageSizeCombo generator) {
        this.generator = generator;
    }

    @Override
    public boolean validate(final String value) {
        boolean valid = false;

        // The empty string passes because the loop never runs and valid stays true; "00" also
        // passes, since only the exact string "0" is excluded.
        if(value.length() < 4 && !value.equals("0")) {
            final char[] chars = new char[value.length()];
            value.getChars(0, chars.length, chars, 0);
            valid = true;
            int i = 0;
            while(valid && i < chars.length) {
                if('0' <= chars[i] && chars[i] <= '9') {
                    i++;
                }
                else {
                    valid = false;
                }
            }
        }
        return valid;
    }
}
