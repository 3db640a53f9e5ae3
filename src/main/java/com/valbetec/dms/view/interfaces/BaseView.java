/*
 * Package-private base callback for connection failures, extended by most view interfaces here.
 */
package com.valbetec.dms.view.interfaces;

interface BaseView {
    void connectionFailed(boolean noInternet);
}
