/*
 * Carries one completion callback and forwards the result to it; a null listener makes the
 * completion call do nothing.
 */
package it.welvatra.stsmartcontrol.core;

public class ServiceOperation {

    public interface OnServiceOperationListener {
        void OnServiceOperationComplete(boolean success, String message, Object result);
    }

    private OnServiceOperationListener mListener = null;

    public ServiceOperation(OnServiceOperationListener onOperationListener) {
        mListener = onOperationListener;
    }

    public void didCompleteServiceOperation(boolean success, String message, Object result) {

        if (mListener != null)
            mListener.OnServiceOperationComplete(success, message, result);
    }


}
