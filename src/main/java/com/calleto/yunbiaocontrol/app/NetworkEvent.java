/*
 * Carries one status string, fixed at construction, for EventBus subscribers.
 */
package com.calleto.yunbiaocontrol.app;

public class NetworkEvent {

    private String status ;

    public NetworkEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
