/*
 * Holds three process-wide boolean flags, all true at start, which any code in the app reads and
 * sets through static accessors without creating an instance.
 */
package talnevo.com;

public class StateClass {
    /**
     * Values last only as long as the process, since nothing here stores them.
     */
    private static boolean registerGotoList = true;
    private static boolean registerLastTxt = true;
    private static boolean registerPayment = true;

    public static boolean isRegisterGotoList(){
        return registerGotoList;
    }
    public static void setRegisterGotoList(boolean state){
        registerGotoList = state;
    }

    public static boolean isRegisterPayment() {
        return registerPayment;
    }

    public static void setRegisterPayment(boolean registerPayment) {
        StateClass.registerPayment = registerPayment;
    }

    public static boolean isRegisterLastTxt() {
        return registerLastTxt;
    }

    public static void setRegisterLastTxt(boolean registerLastTxt) {
        StateClass.registerLastTxt = registerLastTxt;
    }
}
