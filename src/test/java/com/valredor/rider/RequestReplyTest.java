/*
 * Checks the request/reply path on a ReplyScreen activity that is built fresh for each test.
 * Responses that Valredor stores under an intent's "_id" extra are found again by any intent
 * carrying the same id. Broadcasts sent through LocalBroadcastManager reach the screen only for
 * the actions it accepts. While the screen is paused it parks them in pendingIntents, and resume
 * replays them. Every test relies on setUp installing startup attributes and running the activity
 * through setup(). It also relies on the main looper being idled after each broadcast, so that
 * delivery has happened before the asserts run.
 */
package com.valredor.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.StartupAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The join of a service request and its reply: responses are kept under the request id, and a
 * screen receives exactly the replies it lists, queued while it is paused.
 */
@RunWith(HostRunner.class)
public class RequestReplyTest {
    /**
     * The controller is kept so that tests can pause, resume or destroy the same screen they then
     * inspect.
     */
    private ActivityController<ReplyScreen> controller;
    private ReplyScreen screen;

    @Before
    public void setUp() {
        // Without startup attributes every screen sends the user back to the start screen.
        Valredor.setStartupAttributes(new StartupAttributes(new JsonPayload("{}")));
        // setup() runs create, start and resume, so the screen is already registered for
        // broadcasts when a test body begins.
        controller = Robolectric.buildActivity(ReplyScreen.class).setup();
        screen = controller.get();
    }

    /**
     * The "_id" long extra is the key that storeResponse and getResponse share, and the action
     * plays no part in the lookup.
     */
    private static Intent withId(String action, long id) {
        return new Intent(action).putExtra("_id", id);
    }

    private void send(Intent intent) {
        // sendBroadcast only queues delivery on the main thread. Idling the looper runs the
        // receivers before send returns, so an assert straight after a send sees the result.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void responsesAreKeptUnderTheRequestId() {
        Valredor.storeResponse(withId(ReplyScreen.REQUEST, 7001L), "first");
        Valredor.storeResponse(withId(ReplyScreen.REQUEST, 7002L), "second");

        // The reply finds the response by id, whatever its action.
        assertEquals("first", Valredor.getResponse(withId(ReplyScreen.REPLY, 7001L)));
        // The action "other" with id 7002 still yields "second", because the match is made on the
        // id alone.
        assertEquals("second", Valredor.getResponse(withId("other", 7002L)));
        // Id 7003 was never stored, so there is nothing under it.
        assertFalse(Valredor.hasResponse(withId(ReplyScreen.REPLY, 7003L)));

        // A null response still counts as answered.
        Valredor.storeResponse(withId(ReplyScreen.REQUEST, 7004L), null);
        assertTrue(Valredor.hasResponse(withId(ReplyScreen.REPLY, 7004L)));
        // getResponse gives null for a stored null just as for a missing id, so hasResponse is the
        // only way to tell the two apart.
        assertNull(Valredor.getResponse(withId(ReplyScreen.REPLY, 7004L)));
    }

    @Test
    public void respondReachesTheScreenWithItsResponse() {
        ValredorIntent request = new ValredorIntent(ReplyScreen.REQUEST);
        // The request carries the id from the screen's launch intent, which is what ties the reply
        // that respond sends to this screen.
        request.copyRequestId(screen.getIntent());

        request.respond(screen, "answer");
        // Without this idle the REPLY broadcast that respond queued would not yet have reached the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(ReplyScreen.REPLY), screen.actions);
        assertEquals(Arrays.<Object>asList("answer"), screen.responses);
    }

    @Test
    public void onlyListedRepliesAndInternetDownAreHandled() {
        // This action is not on the screen's list, so it is dropped even though it carries an id.
        send(withId("com.valredor.rider.SomeoneElsesResponse", 7101L));
        send(withId(ReplyScreen.REPLY, 7102L));
        // This intent has no "_id", yet it is still handled, so it is accepted on its own terms
        // rather than as a listed reply.
        send(new Intent("com.valredor.rider.InternetDownIntent"));

        assertEquals(Arrays.asList(ReplyScreen.REPLY, "com.valredor.rider.InternetDownIntent"), screen.actions);
    }

    @Test
    public void repliesWhilePausedAreQueuedAndReplayedInOrder() {
        Valredor.storeResponse(withId(ReplyScreen.REQUEST, 7201L), "one");
        Valredor.storeResponse(withId(ReplyScreen.REQUEST, 7202L), "two");
        // Pausing before the sends makes both replies go into pendingIntents instead of actions.
        controller.pause();

        send(withId(ReplyScreen.REPLY, 7201L));
        send(withId(ReplyScreen.REPLY, 7202L));
        assertTrue(screen.actions.isEmpty());
        assertEquals(2, screen.pendingIntents.size());

        // Resume drains the queue in arrival order: 7201 and then 7202 give "one" and then "two".
        // It then leaves pendingIntents null rather than empty.
        controller.resume();
        assertEquals(Arrays.<Object>asList("one", "two"), screen.responses);
        assertNull(screen.pendingIntents);
    }

    @Test
    public void aFragmentGetsTheResultItAskedFor() {
        final List<Integer> results = new ArrayList<Integer>();
        Fragment fragment = new Fragment() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                results.add(requestCode);
            }
        };
        screen.getSupportFragmentManager().beginTransaction().add(fragment, "asker").commit();
        // This attaches the fragment at once; a fragment that is not yet attached cannot call
        // startActivityForResult.
        screen.getSupportFragmentManager().executePendingTransactions();
        Intent request = new Intent("com.valredor.rider.ShowLogin");
        // The fragment asks with request code 7.
        fragment.startActivityForResult(request, 7);
        // The activity receives the result under the code it actually used and must route it back
        // to the fragment as 7 for the list to hold exactly that.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(7), results);
    }

    @Test
    public void aDestroyedScreenHearsNothing() {
        // Once the screen is destroyed its receiver is gone, so a later reply must not be
        // recorded.
        controller.pause().stop().destroy();
        send(withId(ReplyScreen.REPLY, 7301L));
        assertTrue(screen.actions.isEmpty());
    }
}
