package cn.bralaro.importdata;

/**
 * One constant per exchange screen; SwitchFragmentEvent names the screen to show.
 */
public enum FragmentType {
    NewPhoneImportFromFragment,
    NewPhoneQrcodeFragment,
    NewPhoneQrcodeForIphoneFragment,
    NewPhoneReduplicateFragment,
    OldPhonePreventRestoreFragment,
    NewPhoneWaitOldPhoneJoinFragment,
    NewPhoneWaitOldPhoneDownloadMeFragment,
    NewPhoneWaitIPhoneJoinFragment
}
