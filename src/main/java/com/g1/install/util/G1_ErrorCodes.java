package com.g1.install.util;

/**
 * error codes
 */
public interface G1_ErrorCodes 
{
    // Product Repo File Error codes
    public static final int G1_PROD_REPO	                    =  1000;
    
    // Master Installation Metadata Error codes
    public static final int G1_INST_META                        =  2000;
    
    // Master Installation Metadata Error codes
    public static final int G1_MSTR_INST                        =  3000;
    
    // Product Installation Metadata Error codes
    public static final int G1_INST_UNIT                        =  4000;
    
    // Access Key Error codes
    public static final int G1_ACSS_KEY                         =  5000;
}
