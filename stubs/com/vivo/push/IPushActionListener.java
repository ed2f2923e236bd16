// Stand-in for the Vivo push SDK's IPushActionListener: the state after turnOnPush, 0 for success.
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
