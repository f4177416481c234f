package com.valredor.rider.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.Faq;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service to fetch answers to FAQ questions
 */
public class FAQLookupService extends IntentService {

    public FAQLookupService(String name) {
        super(name);
    }

    public FAQLookupService() {
        super(FAQLookupService.class.getSimpleName());
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing "faqCodes" extra makes the loop throw, which ends in the LookupFAQFailed
        // broadcast.
        String[] codes = intent.getStringArrayExtra("faqCodes");

        try {
            List<Faq> faqs = new ArrayList<Faq>();
            for (String code : codes) {
                for (Faq faq : Faq.lookup(code)) {
                    // Drops FAQs already listed under an earlier code and keeps first-seen order.
                    if (!faqs.contains(faq)) {
                        faqs.add(faq);
                    }
                }
            }
            new ValredorIntent(intent)
                .respond(this, faqs);
        }
        catch (Exception e) {
            // Built from the request intent, so the failure keeps its extras and only the action
            // changes.
            ValredorIntent response = new ValredorIntent(intent);
            response.setAction("com.valredor.rider.LookupFAQFailed");
            LocalBroadcastManager.getInstance(this).sendBroadcast(response);
        }

    }

}
