/*
 * Prints message and severity for several codes through G1_ErrorCodeMap; no locale is set, so the
 * "en" properties file is loaded. Codes absent from it print "Unknown error code" with severity
 * "Error".
 */
package com.g1.install.util;

public class TestErrorMap implements G1_ErrorCodes
{
	public static void main(String[] args)
	{
        // This form prefixes the empty location and ": ", then replaces the first "%s" with the
        // empty detail.
        System.out.println("Error #7003 =>" + G1_ErrorCodeMap.getErrorMessage(7003, "","") + "\tSeverity =>" + G1_ErrorCodeMap.getSeverityLevel(7003));
        System.out.println("Error #1001 =>" + G1_ErrorCodeMap.getErrorMessage(1001) + "\tSeverity =>" + G1_ErrorCodeMap.getSeverityLevel(1001));
        System.out.println("Error #2000 =>" + G1_ErrorCodeMap.getErrorMessage(G1_INST_META) + "\tSeverity =>" + G1_ErrorCodeMap.getSeverityLevel(G1_INST_META));
        System.out.println("Error #3000 =>" + G1_ErrorCodeMap.getErrorMessage(G1_MSTR_INST) + "\tSeverity =>" + G1_ErrorCodeMap.getSeverityLevel(G1_MSTR_INST));
        System.out.println("Error #4000 =>" + G1_ErrorCodeMap.getErrorMessage(G1_INST_UNIT) + "\tSeverity =>" + G1_ErrorCodeMap.getSeverityLevel(G1_INST_UNIT));
        System.out.println("Error #5000 =>" + G1_ErrorCodeMap.getErrorMessage(G1_ACSS_KEY) + "\t\tSeverity =>" + G1_ErrorCodeMap.getSeverityLevel(G1_ACSS_KEY));
	}
}
