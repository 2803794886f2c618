package it.welvatra.stsmartcontrol.base;

/**
 * Base of the fragments shown by ConfigurationActivity.
 */
public class BaseConfigurationFragment extends BaseFragment {
}
