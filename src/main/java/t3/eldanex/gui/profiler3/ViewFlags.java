package t3.eldanex.gui.profiler3;

// view flag values; the last one combines the second and third
final public class ViewFlags {
    // single view
    public static byte FIRST_VIEW = 1;
    /**
     * The values are distinct bits, so a combined view is the bitwise OR of single views.
     */
    public static byte SECOND_VIEW = 2;
    public static byte THIRD_VIEW = 4;

    // multiple views
    public static byte SECOND_AND_THIRD_VIEW = 6;

    public static boolean isFirstView(byte mode){
        return FIRST_VIEW == mode;
    }

    /**
     * An exact comparison, so it returns false for the combined value 6; use isSecondAndThirdView
     * for that.
     */
    public static boolean isSecondView(byte mode){
        return SECOND_VIEW == mode;
    }

    public static boolean isThirdView(byte mode){
        return THIRD_VIEW == mode;
    }

    public static boolean isSecondAndThirdView(byte mode){
        return SECOND_AND_THIRD_VIEW == mode;
    }

    // the same values under the names of the profiler's privilege modes: A no access, B may view
    // the profile, C may configure profiling, D both
    public static byte MODE_A = FIRST_VIEW;
    public static byte MODE_B = SECOND_VIEW;
    public static byte MODE_C = THIRD_VIEW;
    public static byte MODE_D = SECOND_AND_THIRD_VIEW;

    public static boolean isModeA(byte mode){
        return isFirstView(mode);
    }

    public static boolean isModeB(byte mode){
        return isSecondView(mode);
    }

    public static boolean isModeC(byte mode){
        return isThirdView(mode);
    }

    public static boolean isModeD(byte mode){
        return isSecondAndThirdView(mode);
    }

    public static boolean hasViewOnly(byte mode){
        return isSecondView(mode);
    }

    public static boolean hasEditOnly(byte mode){
        return isThirdView(mode);
    }

    public static boolean hasViewAndEdit(byte mode){
        return isSecondAndThirdView(mode);
    }
}
