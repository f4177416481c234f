/*
 * Refreshes promotional content at most once a week. It fetches JSON, takes the Body of the first
 * information page as PromoContent, and downloads two ad images for the screen density only when
 * their URLs changed or the files are missing. It then writes everything under files/promos and
 * broadcasts an update response carrying the reloaded content. Any failure is only logged, and no
 * broadcast is sent.
 */
package com.valredor.rider.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.PromoContent;
import com.valredor.rider.model.ServerUrls;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public class PromoService extends IntentService {
  public PromoService() {
    this(PromoService.class.getSimpleName());
  }

  public PromoService(String name) {
    super(name);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    long timestamp = System.currentTimeMillis();
    File promoDirectory = new File(Valredor.getInstance().getFilesDir(), "promos");
    promoDirectory.mkdirs();
    File target = new File(promoDirectory, "promos.json");

    // Only update once per week if data exists, always update if no data.
    boolean shouldUpdate = !target.exists() || target.lastModified() + (7 * 24 * 60 * 60 * 1000) < timestamp;
    // The window is 604,800,000 ms; for example, a file modified eight days ago triggers a
    // refresh.
    if (!shouldUpdate)
      return;

    String endpoint = ServerUrls.getBaseUrl(this) + "pagename=am/AM_Snippet_C/InfoPageJSON&cid=" + "1251622181805";

    try {
      JsonPayload json = Valredor.getHttpClient().getJson(endpoint, false);
      // The previous content is loaded before anything is overwritten, so its image URLs can be
      // compared with the new ones. Without cached content, the empty string makes a normal URL
      // count as changed.
      PromoContent cachedContent = PromoContent.loadCached();
      Valredor.logger.debug("JSON: " + json);
      // Only the first InformationPage entry is used, and its Body string is itself parsed as
      // JSON.
      json = (JsonPayload) json.getList("InformationPage").get(0);
      PromoContent newContent = new PromoContent(new JsonPayload(json.getString("Body")));
      int densityDpi = getResources().getDisplayMetrics().densityDpi;
      // Download new images only if the URL has changed or the file is missing.
      byte[] left = downloadIfChanged("left.png",
          newContent.firstAd.getUrl(densityDpi),
          cachedContent == null ? "" :cachedContent.firstAd.getUrl(densityDpi));
      byte[] right = downloadIfChanged("right.png",
          newContent.secondAd.getUrl(densityDpi),
          cachedContent == null ? "" : cachedContent.secondAd.getUrl(densityDpi));

      File outputDirectory = new File(Valredor.getInstance().getFilesDir(), "promos");
      outputDirectory.mkdirs();

      // The JSON is always rewritten, but an image is written only when downloaded; null leaves
      // the existing file in place.
      writeFile(new File(outputDirectory, "promos.json"), newContent.toString().getBytes());
      if (left != null)
        writeFile(new File(outputDirectory, "left.png"), left);
      if (right != null)
        writeFile(new File(outputDirectory, "right.png"), right);

      ValredorIntent response = new ValredorIntent("com.valredor.rider.UpdatePromosResponse");
      response.copyRequestId(intent);
      // Content is re-read from disk, so receivers see exactly what was just written.
      Valredor.storeResponse(response, PromoContent.loadCached());

      LocalBroadcastManager.getInstance(this).sendBroadcast(response);
    } catch (Exception e) {
      Valredor.logger.error("Error fetching updated promos", e);
    }
  }

  /**
   * Overwrites the file. The stream is closed even when the write throws, and the IOException
   * still reaches onHandleIntent's catch.
   */
  private static void writeFile(File file, byte data[]) throws IOException {
    BufferedOutputStream stream = null;
    try {
      stream = new BufferedOutputStream(new FileOutputStream(file));
      stream.write(data);
    } finally {
      if (stream != null)
        stream.close();
    }
  }

  /**
   * Returns null, meaning keep the stored file, only when the URL equals the previous one and the
   * named file exists. Otherwise it fetches the image bytes. Example: same URL but left.png
   * deleted leads to a new download.
   */
  private static byte[] downloadIfChanged(String name, String url, String checkUrl) {
    boolean download = false;
    if (!url.equals(checkUrl)) {
      download = true;
    } else {
      File promoDirectory = new File(Valredor.getInstance().getFilesDir(), "promos");
      File promoFile = new File(promoDirectory, name);
      if (!promoFile.exists())
        download = true;
    }

    if (!download)
        return null;

    return Valredor.getHttpClient().getBytes(new HttpGet(url), false);
  }
}
