/*
 * Defines the integer result codes as compile-time constants: OK marks success, and the other
 * fields are error codes grouped by numeric range from the 1000s up to the 720000s. Callers
 * compare a returned int against these fields. AuthBuffer's status check, for example, treats the
 * native-library load as ready only when its result equals OK.
 */
package com.tencent.av.sdk;

/**
 * SDK error code list.
 */
public class AvConstants {
	/**
	 * Zero is the one success value, and AuthBuffer's equality check treats any nonzero result as
	 * failure.
	 */
	public final static int OK = 0;
	
	public final static int ERR_1001 = 1001;
	
	public final static int ERR_1002 = 1002;
	
	public final static int ERR_1003 = 1003;
	
	public final static int ERR_1004 = 1004;
	
	public final static int ERR_1005 = 1005;
	
	public final static int ERR_1006 = 1006;

	public final static int ERR_1007 = 1007;
	
	public final static int ERR_1101 = 1101;
	
	public final static int ERR_1201 = 1201; 
	
	public final static int ERR_1202 = 1202;
	
	public final static int ERR_1301 = 1301;
	
	/**
	 * Holds the same value as ERR_6999, so the two names match the same result, and a switch
	 * cannot list both as case labels because Java rejects duplicate case constants.
	 */
	public final static int ERR_SDK_6999 = 6999;
	
	/**
	 * These are static final primitives set from literals, so Java inlines their values into
	 * calling classes at compile time, and a changed value reaches those classes only after they
	 * are recompiled.
	 */
	public final static int ERR_10001 = 10001;
	public final static int ERR_10003 = 10003;
	public final static int ERR_10004 = 10004;
	public final static int ERR_10005 = 10005;
	public final static int ERR_10006 = 10006;
	public final static int ERR_10007 = 10007;
	/**
	 * Declaration order is not numeric order: the 4000 series follows the 10000 series, and
	 * ERR_65536 sits among the 7000s.
	 */
	public final static int ERR_4001 = 4001;
	public final static int ERR_4002 = 4002;
	public final static int ERR_4003 = 4003;
	public final static int ERR_4004 = 4004;
	public final static int ERR_4005 = 4005;
	public final static int ERR_4006 = 4006;
	public final static int ERR_4007 = 4007;
	public final static int ERR_4008 = 4008;
	public final static int ERR_4009 = 4009;
	public final static int ERR_4010 = 4010;
	public final static int ERR_4011 = 4011;
	public final static int ERR_4012 = 4012;
	public final static int ERR_4051 = 4051;
	public final static int ERR_4052 = 4052;
	public final static int ERR_4053 = 4053;
	public final static int ERR_4054 = 4054;
	public final static int ERR_4055 = 4055;
	public final static int ERR_4056 = 4056;
	public final static int ERR_4057 = 4057;
	public final static int ERR_5001 = 5001;
	public final static int ERR_5002 = 5002;
	public final static int ERR_5003 = 5003;
	public final static int ERR_5004 = 5004;
	public final static int ERR_5005 = 5005;
	public final static int ERR_5006 = 5006;
	public final static int ERR_5007 = 5007;
	public final static int ERR_6999 = 6999;
	
	public final static int ERR_7000 = 7000;
	public final static int ERR_7001 = 7001;
	public final static int ERR_7002 = 7002;	
	public final static int ERR_7003 = 7003;
	/**
	 * At 65536 this code is outside the 16-bit short range, so codes must be carried as int.
	 */
	public final static int ERR_65536 = 65536;
		
	public final static int ERR_7004 = 7004;
	public final static int ERR_7005 = 7005;
	public final static int ERR_7006 = 7006;
	public final static int ERR_7007 = 7007;
	public final static int ERR_7008 = 7008;
	public final static int ERR_7009 = 7009;
	public final static int ERR_7010 = 7010;
	public final static int ERR_7011 = 7011;
	public final static int ERR_7012 = 7012;
	public final static int ERR_7013 = 7013;
	public final static int ERR_7014 = 7014;
	public final static int ERR_7015 = 7015;
	public final static int ERR_7016 = 7016;
	public final static int ERR_7017 = 7017;	
	/**
	 * The series have gaps, such as ERR_700100 following ERR_700021, so each code should be tested
	 * by its named field rather than by counting up from the first.
	 */
	public final static int ERR_700000 = 700000;
	public final static int ERR_700001 = 700001;
	public final static int ERR_700002 = 700002;
	public final static int ERR_700003 = 700003;
	public final static int ERR_700004 = 700004;
	public final static int ERR_700005 = 700005;
	public final static int ERR_700006 = 700006;
	public final static int ERR_700007 = 700007;
	public final static int ERR_700008 = 700008;
	public final static int ERR_700009 = 700009;
	public final static int ERR_700010 = 700010;
	public final static int ERR_700011 = 700011;
	public final static int ERR_700012 = 700012;
	public final static int ERR_700013 = 700013;
	public final static int ERR_700014 = 700014;
	public final static int ERR_700015 = 700015;
	public final static int ERR_700016 = 700016;	
    public final static int ERR_700017 = 700017;
    public final static int ERR_700018 = 700018;
    public final static int ERR_700019 = 700019;
    public final static int ERR_700020 = 700020;
    public final static int ERR_700021 = 700021;	
    public final static int ERR_700100 = 700100;		
	public final static int ERR_710001 = 710001;
	public final static int ERR_710002 = 710002;
	public final static int ERR_710003 = 710003;
	public final static int ERR_710004 = 710004;
	public final static int ERR_710005 = 710005;
	public final static int ERR_710006 = 710006;	
	public final static int ERR_720000 = 720000;
	public final static int ERR_720001 = 720001;
}
