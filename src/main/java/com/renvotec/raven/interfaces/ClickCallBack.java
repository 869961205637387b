/*
 * Click callback with a no-argument form and a form that carries an item and its position.
 */
package com.renvotec.raven.interfaces;

public interface ClickCallBack {
    void callBack();

    void callBack(Object object,int position);
}
