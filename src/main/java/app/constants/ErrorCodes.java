/*
 * Holds numeric error codes as public statics, in no particular numeric order. Most are static
 * final int fields, so they are compile-time constants and their values are copied into the code
 * that uses them.
 */
package app.constants;

public class ErrorCodes {
    public static final int ERROR_501200 = 501200;
    public static final int ERROR_501201 = 501201;
    public static final int ERROR_503004 = 503004;
    public static final int ERROR_500000 = 500000;
    public static final int ERROR_503006 = 503006;
    public static final int ERROR_503401 = 503401;
    public static final int ERROR_5004002 = 5004002;
    public static final int ERROR_500001 = 500001;
    public static final int ERROR_500002 = 500002;
    public static final int ERROR_500006 = 500006;
    public static final int ERROR_5003001 = 5003001;
    public static final int ERROR_500500 = 500500;
    public static final int ERROR_500200 = 500200;
    public static final int ERROR_5002001 = 5002001;
    public static final int ERROR_5002002 = 5002002;
    public static final int ERROR_5002003 = 5002003;
    public static final int ERROR_5002004 = 5002004;
    public static final int ERROR_5002005 = 5002005;
    public static final int ERROR_5002006 = 5002006;
    public static final int ERROR_5002007 = 5002007;
    public static final int ERROR_500005 = 500005;
    public static final int ERROR_5002008 = 5002008;
    public static final int ERROR_5002009 = 5002009;
    public static final int ERROR_5002010 = 5002010;
    public static final int ERROR_5002011 = 5002011;
    public static final int ERROR_501600 = 501600;
    public static final int ERROR_5002012 = 5002012;
    public static final int ERROR_5002013 = 5002013;
    public static final int ERROR_500900 = 500900;
    public static final int ERROR_500901 = 500901;
    public static final int ERROR_500902 = 500902;
    public static final int ERROR_500903 = 500903;
    public static final int ERROR_500904 = 500904;

    /**
     * These two are Integer fields without final, so they are not compile-time constants. Their
     * values are read at run time, and comparing one with an int unboxes it.
     */
    public static Integer ERROR_503002 = 503002;
    public static Integer ERROR_503003 = 503003;
}
