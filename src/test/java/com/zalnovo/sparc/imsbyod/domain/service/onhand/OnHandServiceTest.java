/*
 * Sends GET_ONHAND_EXISTS, GET_ONHAND_PENDINGS, SEND_ONHAND_REQUEST and REMOVE_ONHAND_REQUEST to
 * OnHandService through WorkSession after a sign-in. exists and pendings read the parcelable reply
 * under "DATA", and the test checks both before and after a send, a repeated send and a remove.
 */
package com.zalnovo.sparc.imsbyod.domain.service.onhand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.zalnovo.sparc.imsbyod.Device;
import com.zalnovo.sparc.imsbyod.WorkSession;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.model.onhand.CreatePendingRequest;
import com.zalnovo.sparc.imsbyod.domain.model.onhand.OnHandExists;
import com.zalnovo.sparc.imsbyod.domain.model.onhand.PendingOnHand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * OnHandService's four actions, started as a caller starts them, against the stand-in server: a
 * count request for an item is sent, seen as existing and pending, then removed.
 */
@RunWith(RobolectricTestRunner.class)
public class OnHandServiceTest {

    @After
    public void endProcess() {
        Device.endProcess();
    }

    /**
     * The item number extra is added only when one is given. The pendings query does not use it.
     */
    private static Intent action(String action, String itemNumber) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, OnHandService.class).setAction(action);
        if (itemNumber != null) {
            intent.putExtra(OnHandService.DATA_EXTRA.ITEM_NUMBER, itemNumber);
        }
        return intent;
    }

    private static boolean exists(String itemNumber) {
        OnHandExists exists = WorkSession.call(action(OnHandService.ACTION.GET_ONHAND_EXISTS, itemNumber)).getParcelable("DATA");
        return exists.getRequestExists();
    }

    private static int pendings() {
        Intent get = action(OnHandService.ACTION.GET_ONHAND_PENDINGS, null);
        // The pending-only flag is passed as the string "true", not as a boolean extra.
        get.putExtra(OnHandService.DATA_EXTRA.IS_PENDING_ONLY, "true");
        PendingOnHand pending = WorkSession.call(get).getParcelable("DATA");
        return pending.getOnHandHistoryItems().size();
    }

    @Test
    public void countRequestIsSentSeenAndRemoved() {
        WorkSession.signIn("sam.shelf", "Shelves&Aisles9");
        // Before the send there is no request for 100234, but one pending request for another item
        // already exists, so the baseline count is 1.
        assertFalse(exists("100234"));
        assertEquals(1, pendings());

        CreatePendingRequest request = new CreatePendingRequest();
        request.setItemNumber("100234");
        request.setGtin("00012345678905");
        request.setDescription("Sparkling Water Original 12pk");
        request.setCurrentQty(36);
        request.setSuggestedQty(30);
        Intent send = action(OnHandService.ACTION.SEND_ONHAND_REQUEST, null);
        send.putExtra(OnHandService.DATA_EXTRA.ONHAND_REQUEST, request);
        // call is used for the first send, which is expected to succeed. The repeat below uses
        // answer to read the failure reply.
        WorkSession.call(send);
        assertTrue(exists("100234"));
        // The new request adds one to the baseline, giving 2.
        assertEquals(2, pendings());

        // A second request for the same item is refused with the server's message.
        Intent again = WorkSession.answer(send);
        ErrorResponse error = again.getBundleExtra("DATA").getParcelable("DATA");
        assertEquals(409, error.getStatusCode());
        assertEquals("A count request for this item is already pending.", error.toString());

        WorkSession.call(action(OnHandService.ACTION.REMOVE_ONHAND_REQUEST, "100234"));
        assertFalse(exists("100234"));
        // Removing by item number brings the count back to the baseline of 1.
        assertEquals(1, pendings());
    }
}
