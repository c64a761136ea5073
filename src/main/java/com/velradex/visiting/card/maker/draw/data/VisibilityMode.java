/*
 * Three visibility settings; DrawData reports Off when none has been set.
 */
package com.velradex.visiting.card.maker.draw.data;

public enum VisibilityMode {

    On, Off, Auto;

}
