// Stands in for Firebase Instance ID's result type (com.google.firebase:firebase-iid), which needs a
// Google project and the network, neither available here.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
