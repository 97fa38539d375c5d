/*
 * An empty type that declares no fields or methods.
 */
package com.dorlania.fApp.bean;

public class TokenClass {
}
