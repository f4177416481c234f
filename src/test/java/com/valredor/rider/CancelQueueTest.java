/*
 * Checks Valredor's static cancel queue through queueCancel, nextCancelRequest and
 * removeCancelRequest. Each send is counted as a started service with the CancelReservation
 * action. Every test starts with an empty queue and no recorded started services, and the queue is
 * emptied again afterwards.
 */
package com.valredor.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The queue of held reservations to release: one entry per reservation, sent again on each retry
 * until it has been sent four times; the fifth try drops it.
 */
@RunWith(HostRunner.class)
public class CancelQueueTest {
    private Valredor app;

    @Before
    public void setUp() {
        app = (Valredor) RuntimeEnvironment.getApplication();
        // Also run before each test, so entries left by any earlier test class are gone.
        emptyQueue();
        // Drops services started before this test, so sent() counts only this test's sends.
        shadowOf(app).clearStartedServices();
    }

    /** The queue is static, so it outlives each test's application. */
    @After
    public void emptyQueue() {
        CancelRequest queued;
        // The loop ends only once removeCancelRequest has taken out each head and
        // nextCancelRequest returns null.
        while ((queued = Valredor.nextCancelRequest()) != null) {
            Valredor.removeCancelRequest(queued.reservationId);
        }
    }

    private static CancelRequest request(String reservationId) {
        CancelRequest request = new CancelRequest();
        request.reservationId = reservationId;
        request.userName = "rider@example.com";
        return request;
    }

    /** The number of cancel requests sent since the last call. */
    private int sent() {
        int count = 0;
        Intent intent;
        // Reading a started service consumes it, so a second call with no new sends returns 0.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals("com.valredor.rider.CancelReservation", intent.getAction());
            count++;
        }
        return count;
    }

    @Test
    public void retriesUntilSentFourTimesThenGivesUp() {
        CancelRequest request = request("QUEUE1");
        // On attempt n, queueCancel raises attempts to n, the request stays at the head, and
        // exactly one send is started.
        for (int attempt = 1; attempt <= 4; attempt++) {
            app.queueCancel(request);
            assertEquals(attempt, request.attempts);
            assertSame(request, Valredor.nextCancelRequest());
            assertEquals(1, sent());
        }

        app.queueCancel(request);
        assertNull(Valredor.nextCancelRequest());
        assertEquals(0, sent());
    }

    @Test
    public void aNewRequestForAQueuedReservationCountsAsARetry() {
        CancelRequest first = request("QUEUE1");
        app.queueCancel(first);
        // This is a distinct object with the same id. The queued request is retried instead, so
        // first reaches 2 attempts, again stays at 0, and two sends are counted.
        CancelRequest again = request("QUEUE1");
        app.queueCancel(again);

        assertEquals(2, first.attempts);
        assertEquals(0, again.attempts);
        assertSame(first, Valredor.nextCancelRequest());
        assertEquals(2, sent());
    }

    @Test
    public void requestsAreServedOldestFirstUntilRemoved() {
        CancelRequest first = request("QUEUE1");
        CancelRequest second = request("QUEUE2");
        app.queueCancel(first);
        app.queueCancel(second);

        assertSame(first, Valredor.nextCancelRequest());
        // Removal is by id, not by object, and lets the next-oldest entry move to the head.
        Valredor.removeCancelRequest("QUEUE1");
        assertSame(second, Valredor.nextCancelRequest());
        Valredor.removeCancelRequest("QUEUE2");
        assertNull(Valredor.nextCancelRequest());
    }
}
