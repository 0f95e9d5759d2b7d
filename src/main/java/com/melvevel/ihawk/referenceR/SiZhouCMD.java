/*
 * Empty common supertype of the four-channel frame builders SiJieCMD and SiJieCMD2.
 */
package com.melvevel.ihawk.referenceR;

public class SiZhouCMD {
}
