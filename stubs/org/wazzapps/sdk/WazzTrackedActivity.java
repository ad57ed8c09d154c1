// Stand-in for the Wazz SDK's WazzTrackedActivity: an activity that names itself to the SDK.
package org.wazzapps.sdk;

public interface WazzTrackedActivity {
    String getActivityName();
}
