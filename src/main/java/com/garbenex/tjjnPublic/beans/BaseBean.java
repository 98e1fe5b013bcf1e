/*
 * Empty common supertype that both BindDerateBean and MyFlowBean extend.
 */
package com.garbenex.tjjnPublic.beans;

public class BaseBean {
}
