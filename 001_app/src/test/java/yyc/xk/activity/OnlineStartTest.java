/*
 * Runs the start with a stub HTTP server answering requests. Confirming the storage choice fetches
 * the ad config from CONFIG and fills AdManager and myapp.uphost. Once MainActivity is set up, it
 * posts the names of downloaded videos to UPLOAD. StubControl records each request and can be told
 * to answer a URL differently. clean() resets it and the static fields the config writes, both
 * before and after every test, because those fields outlive an activity within one JVM. decode()
 * undoes the encoding applied to each upload form field, so the assertions read the plain values.
 */
package yyc.xk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ad.mediation.AdManager;
import ad.mediation.R;
import ad.mediation.myapp;
import stubserver.StubControl;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start with the servers reachable, the ad config it reads, and the log upload the main screen sends. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStartTest {
    /**
     * Used as the key for StubControl.answer and received, so it must match the URL the app
     * requests exactly.
     */
    static final String CONFIG = "http://ad.host.example/ad_system_v6.json";
    static final String UPLOAD = "http://log.wallpaper.example/upload";

    @Before
    @After
    public void clean() {
        StubControl.reset();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // what an earlier start in this JVM read from the config
        myapp.uphost = "";
        // Cleared so that a true flag or a filled list cannot be left over from an earlier start
        // and let an assertion pass.
        AdManager.initSuccess = false;
        AdManager.adsEnabled = false;
        AdManager.adList = null;
    }

    /** Confirms the storage choice on the first screen; the main screen it opens, once the ad config is read. */
    static Intent confirm(boolean external) throws InterruptedException {
        // With external set, the external option is clicked before confirming; otherwise the
        // default choice stands. The assertion makes every caller fail if the start leads anywhere
        // but MainActivity.
        StorageChooseActivity choose = Robolectric.buildActivity(StorageChooseActivity.class).setup().get();
        if (external) {
            choose.findViewById(R.id.external_storage_option).performClick();
        }
        choose.findViewById(R.id.storage_choose_confirm).performClick();
        Intent main = TestSupport.nextStarted(choose);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void startReadsTheAdConfig() throws Exception {
        // The stub's default config gives two ads, the first with weight 70 and a backup with id
        // "2001". The version tag "1.0.0-1" is what the exclusion check below compares against.
        confirm(false);
        assertEquals("GET", StubControl.received(CONFIG).get(0).method);
        assertEquals(UPLOAD, myapp.uphost);
        assertTrue(AdManager.initSuccess);
        assertTrue(AdManager.adsEnabled);
        assertEquals("1.0.0-1", AdManager.versionTag);
        assertEquals(2, AdManager.adList.size());
        assertEquals(70, AdManager.adList.get(0).weight);
        assertEquals("2001", AdManager.adList.get(0).backups.get(0).id);

        // this version in the exclusion list: no ads
        StubControl.answer(CONFIG, 200, "{\"uphost\": \"" + UPLOAD + "\", \"开启广告\": true, \"排除\": [\"1.0.0-1\"],"
                + " \"广告列表\": [{\"id\": \"1001\"}]}");
        // The ads flag is true, but versionTag "1.0.0-1" is in the exclusion list, so adsEnabled
        // ends up false.
        confirm(false);
        assertFalse(AdManager.adsEnabled);
        // the config fails: the main screen opens all the same
        StubControl.answer(CONFIG, 500, "");
        // confirm still asserts that MainActivity was started, so a failed read must not block the
        // start. Only initSuccess reports the failure.
        confirm(false);
        assertFalse(AdManager.initSuccess);
    }

    @Test
    public void downloadedNamesAreUploaded() throws Exception {
        // external storage as on a device that keeps legacy storage, the permission held, three downloads and an import
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Without both permissions the external option would not point videoPath at the shared
        // folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File videos = new File(Environment.getExternalStorageDirectory(), "星空视频壁纸");
        videos.mkdirs();
        // Only the three plain .mp4 names are expected in the log. The one with the 本地_ prefix and
        // the .txt file must be left out.
        for (String name : new String[]{"湖光.mp4", "晚霞.mp4", "雪山.mp4", "本地_旅行.mp4", "说明.txt"}) {
            new File(videos, name).createNewFile();
        }
        Intent toMain = confirm(true);
        // videoPath keeps a trailing separator, which is why code elsewhere joins it to a name
        // with plain concatenation.
        assertEquals(videos.getPath() + "/", myapp.videoPath);
        Robolectric.buildActivity(MainActivity.class, toMain).setup();

        // The upload runs in the background after setup, so the test polls until the stub has
        // recorded it.
        assertTrue(TestSupport.waitFor(() -> !StubControl.received(UPLOAD).isEmpty()));
        List<StubControl.Received> sent = StubControl.received(UPLOAD);
        assertEquals(1, sent.size());
        assertEquals("POST", sent.get(0).method);
        Map<String, String> form = new HashMap<>();
        // The body is parsed as form-encoded pairs. Splitting at the first '=' keeps any '=' that
        // an encoded value itself contains.
        for (String pair : sent.get(0).body.split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        // Names go without the extension and are joined with '+'. Both sides are compared as sets,
        // so the order of the directory listing does not matter.
        assertEquals(new HashSet<>(Arrays.asList("湖光", "晚霞", "雪山")),
                new HashSet<>(Arrays.asList(decode(form.get("log")).split("\\+"))));
        // the id: made once, kept in the cache folder and in the preferences
        String id = decode(form.get("id"));
        // The same 16-character id must appear in three places: the form, the cache/data.xki.mp4
        // file under the video folder, and the "upid" preferences under "id".
        assertEquals(16, id.length());
        assertEquals(id, new String(Files.readAllBytes(new File(videos, "cache/data.xki.mp4").toPath()), StandardCharsets.UTF_8));
        assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences("upid", Context.MODE_PRIVATE).getString("id", null));
    }

    @Test
    public void aVideoFolderThatCannotBeListedCountsNoVideos() throws Exception {
        // external storage chosen, the permission held, a file where the video folder should be: the start counts
        // the videos, then opens the main screen
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file occupies the folder's path, so listing it yields nothing. The start must
        // count 0 videos instead of failing.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "星空视频壁纸").createNewFile());
        confirm(true);
        assertEquals(0, AdManager.videoCount);
    }

    /** What the server reads from a field: Base64 of the IV and the AES cipher text, of gzipped text in Base64. */
    static String decode(String field) throws Exception {
        // Layout of the decoded bytes: the first 16 are the IV and the rest is cipher text. For
        // example, 48 bytes give a 16-byte IV and two 16-byte AES blocks.
        byte[] sealed = Base64.getDecoder().decode(field);
        // The AES-128 key is the first 16 bytes of the SHA-256 digest of a fixed passphrase.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest("ENCRYPTION_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(sealed, 0, 16));
        // The decrypted bytes are Base64 text, so they are decoded a second time to get the gzip
        // stream.
        byte[] gzipped = Base64.getDecoder().decode(new String(cipher.doFinal(sealed, 16, sealed.length - 16),
                StandardCharsets.UTF_8));
        // Gunzipping gives the UTF-8 text that was sent, such as the '+'-joined names or the id.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
