/*
 * Drives the new-phone entry screens inside a Robolectric activity and checks which screen each
 * button asks for. Before each test this instance registers on the default EventBus, and it
 * unregisters after each test. As a result, every SwitchFragmentEvent posted by a clicked view is
 * appended to switches, and click reads the newest entry as the requested screen. The static show
 * helper is also used by NewPhoneReduplicateFragmentTest.
 */
package cn.bralaro.importdata;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NewPhoneEntryScreensTest {
    /**
     * Appended in posting order by onEvent and never cleared, so only its last element reflects
     * the most recent click.
     */
    private final List<FragmentType> switches = new ArrayList<>();

    /**
     * EventBus finds this subscriber through the onEvent method name once the instance is
     * registered.
     */
    public void onEvent(SwitchFragmentEvent event) {
        switches.add(event.getType());
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each call builds and sets up a fresh FragmentActivity and adds the fragment to its content
     * view. commitNow makes the fragment's view exist by the time it is returned.
     */
    static View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Relies on the click posting a SwitchFragmentEvent synchronously. If nothing is posted, it
     * returns an entry left by an earlier click, or throws when the list is still empty.
     */
    private FragmentType click(View root, int id) {
        root.findViewById(id).performClick();
        return switches.get(switches.size() - 1);
    }

    @Test
    public void eachCardSetsItsSourceAndSwitchesToItsQrScreen() {
        View root = show(new NewPhoneImportFromFragment());
        // Cards and expected screens pair by index, and only the second card leads to the iPhone
        // QR screen. Card i must set importSource to i + 1, so the third card gives 3.
        int[] cards = {ViewIds.importCardOne, ViewIds.importCardTwo, ViewIds.importCardThree, ViewIds.importCardFour};
        FragmentType[] screens = {FragmentType.NewPhoneQrcodeFragment, FragmentType.NewPhoneQrcodeForIphoneFragment,
                FragmentType.NewPhoneQrcodeFragment, FragmentType.NewPhoneQrcodeFragment};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(screens[i], click(root, cards[i]));
            assertEquals(i + 1, NewPhoneImportFromFragment.importSource);
        }
    }

    @Test
    public void qrScreensShowTheQrCodeAndPostNextAndNoQrcode() {
        View root = show(new NewPhoneQrcodeFragment());
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.qrcodeLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.picLayout).getVisibility());
        assertEquals(FragmentType.NewPhoneWaitOldPhoneJoinFragment, click(root, ViewIds.nextButton));
        assertEquals(FragmentType.NewPhoneWaitOldPhoneDownloadMeFragment, click(root, ViewIds.noQrcode));
        View iphone = show(new NewPhoneQrcodeForIphoneFragment());
        assertEquals(FragmentType.NewPhoneWaitIPhoneJoinFragment, click(iphone, ViewIds.nextButton));
    }

    /**
     * Runs with the small screen-size qualifier, where both QR fragments must show the picture
     * layout and hide the QR layout.
     */
    @Test
    @Config(qualifiers = "small")
    public void smallScreensShowThePictureInstead() {
        for (Fragment fragment : new Fragment[]{new NewPhoneQrcodeFragment(), new NewPhoneQrcodeForIphoneFragment()}) {
            View root = show(fragment);
            assertEquals(View.VISIBLE, root.findViewById(ViewIds.picLayout).getVisibility());
            assertEquals(View.GONE, root.findViewById(ViewIds.qrcodeLayout).getVisibility());
        }
    }
}
