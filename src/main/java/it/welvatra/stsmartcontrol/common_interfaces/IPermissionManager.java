/*
 * Contract that checks permissions and reports through a Boolean and String callback.
 */
package it.welvatra.stsmartcontrol.common_interfaces;

public interface IPermissionManager {

    void checkAndAskForPermissions(IActionTwo<Boolean, String> permAction)
            throws Exception;
}
