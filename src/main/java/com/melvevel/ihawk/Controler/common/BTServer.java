/*
 * Declares a Thread subclass that adds no fields or methods.
 */
package com.melvevel.ihawk.Controler.common;

public class BTServer extends Thread {

}
