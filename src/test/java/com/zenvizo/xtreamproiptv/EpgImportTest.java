package com.zenvizo.xtreamproiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.devcoder.dimaiptv.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.database.AppPreferences;
import com.zenvizo.xtreamproiptv.database.AppSettings;
import com.zenvizo.xtreamproiptv.database.ContentRepository;
import com.zenvizo.xtreamproiptv.database.EpgDatabase;
import com.zenvizo.xtreamproiptv.models.EpgModel;
import com.zenvizo.xtreamproiptv.models.EpgProgram;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.repository.LiveRepository;
import com.zenvizo.xtreamproiptv.utils.EpgRepository;
import com.zenvizo.xtreamproiptv.utils.TimeFormat;
import com.zenvizo.xtreamproiptv.viewmodels.ImportViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Job 3: the programme guide, imported from the stand-in's xmltv.php into EpgDatabase. */
@RunWith(RobolectricTestRunner.class)
public class EpgImportTest {
    /**
     * Waits out work the test started so that it does not run into the next test.
     */
    @After
    public void letBackgroundWorkFinish() {
        TestEnv.settle();
    }


    @Test
    public void guideIsImportedAfterTheCatalogueAndShownFromTheDatabase() {
        DashboardActivity dashboard = TestEnv.loginAndImport("1234567890");
        TestEnv.waitFor(AppSettings.INSTANCE::isEpgImported);

        assertEquals("[Early News, Business Hour, World Report, News Now, Weather Desk, Late Edition]", titlesOf("news.stub"));
        StreamDataModel news = null;
        for (StreamDataModel m : ContentRepository.companion.getInstance().getStreamsByType("live"))
            if ("101".equals(m.getStreamId())) news = m;
        // The first programme is the one on now and the second is the next one, which starts where
        // the first stops.
        ArrayList<EpgProgram> now = EpgRepository.instance.getPrograms(news, 2);
        assertEquals("News Now", now.get(0).getTitle());
        assertEquals("Weather Desk", now.get(1).getTitle());
        long seconds = System.currentTimeMillis() / 1000;
        assertTrue(now.get(0).getStartTimestamp() <= seconds && seconds < now.get(0).getStopTimestamp());
        assertEquals(now.get(0).getStopTimestamp(), now.get(1).getStartTimestamp());

        // The channel rows read the current programme from the database when the setting says so.
        AppSettings.INSTANCE.setEpgInDatabase(true);
        dashboard.findViewById(R.id.btn_dash_live).performClick();
        // Waits for the last channel's row so that every row has had its programme read.
        TestEnv.waitFor(() -> TestEnv.texts(TestEnv.laidOut(dashboard, R.id.rv_dash_streams)).contains("Stub Night"));
        List<String> texts = TestEnv.texts(TestEnv.laidOut(dashboard, R.id.rv_dash_streams));
        assertTrue(texts.toString(), texts.containsAll(List.of("News Now", "Live Football", "Jazz Lounge")));
    }

    /** XMLTV times are kept as read; now/next reads them with their offsets ("+hhmm"; none is UTC). */
    @Test
    public void nowAndNextFollowTheOffsetsOfTheXmltvTimes() {
        // A new app starts without a guide, even after other tests in this JVM imported one.
        assertEquals("[]", titlesOf("news.stub"));
        long now = System.currentTimeMillis() / 1000;
        List<EpgModel> guide = new ArrayList<>();
        // A start with no offset is read as UTC. The stop carries an explicit +0000.
        guide.add(programme("Next", xmltv(now + 1800, null), xmltv(now + 5400, "+0000")));
        // Both ends carry different offsets but name the instants 30 minutes before and after now,
        // so each must be converted before comparing.
        guide.add(programme("Current", xmltv(now - 1800, "+0200"), xmltv(now + 1800, "-0530")));
        // Its local stop reads an hour ahead, but at +0300 it ended two hours ago.
        guide.add(programme("Ended", xmltv(now - 3 * 3600, "+0100"), xmltv(now - 2 * 3600, "+0300")));
        new LiveRepository().insertEpg(guide);

        StreamDataModel channel = new StreamDataModel();
        channel.setEpgChannelId("x.stub");
        ArrayList<EpgProgram> programs = EpgRepository.instance.getPrograms(channel, 5);
        // Ended has already stopped, so only Current and Next are returned, even though 5 were
        // asked for.
        assertEquals(2, programs.size());
        EpgProgram current = programs.get(0), next = programs.get(1);
        assertEquals("Current", current.getTitle());
        assertEquals(now - 1800, current.getStartTimestamp());
        assertEquals(now + 1800, current.getStopTimestamp());
        assertEquals(now + 5400, next.getStopTimestamp());
        // The shown start is in the device's zone: the live player's parseTime reads it back to the same instant.
        assertEquals((now - 1800) * 1000, TimeFormat.parseTime(current.getStart()));
        // 1800 of 3600 seconds have passed, which gives 50%.
        assertEquals(50, TimeFormat.progressPercent(current.getStartTimestamp(), current.getStopTimestamp()), 1);
    }

    @Test
    public void aSecondImportReplacesTheFirst() {
        AppPreferences p = AppPreferences.instance;
        p.setUrl(TestEnv.startServer() + "s2/");
        p.setUsername("demo");
        p.setPassword("demo123");
        // An observer of each import's completion finds the guide stored (the looper is run without pause).
        List<String> seen = new ArrayList<>();
        for (int run = 0; run < 2; run++) {
            // Cleared before each run so the observer sees the flag set by this import alone.
            AppSettings.INSTANCE.setEpgImported(false);
            ImportViewModel model = new ImportViewModel(new LiveRepository());
            model.getCompletedLiveData().observeForever(done -> seen.add(AppSettings.INSTANCE.isEpgImported() + " " + titlesOf("sports.stub")));
            model.handleEPG();
            // Idles until this run's observer has fired, capped at 15 seconds.
            for (long end = System.currentTimeMillis() + 15000; seen.size() <= run && System.currentTimeMillis() < end; )
                shadowOf(Looper.getMainLooper()).idle();
        }
        String stored = "[Match Replay, Training Ground, Live Football, Goals Show]";
        // Each run reports the same four titles with the flag set. If the second import added to
        // the first rather than replacing it, the list would be doubled.
        assertEquals("[true " + stored + ", true " + stored + "]", seen.toString());
        // Other channels are replaced the same way: three programmes, not six.
        assertEquals(3, EpgDatabase.Companion.getOrCreateInstance().getProgramsByChannel("night.stub").size());
    }

    private static String titlesOf(String channel) {
        List<String> out = new ArrayList<>();
        for (EpgModel m : EpgDatabase.Companion.getOrCreateInstance().getProgramsByChannel(channel)) out.add(m.getTitle());
        return out.toString();
    }

    /** An XMLTV time: the instant's wall clock at the offset, followed by the offset (none: UTC digits only). */
    private static String xmltv(long seconds, String offset) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // "+0200" becomes the zone "GMT+02:00". Without an offset the zone is plain GMT, so the
        // digits are UTC.
        f.setTimeZone(TimeZone.getTimeZone("GMT" + (offset == null ? "" : offset.substring(0, 3) + ":" + offset.substring(3))));
        // The offset is appended after a space, as in "+0200". A null offset appends nothing.
        return f.format(new Date(seconds * 1000)) + (offset == null ? "" : " " + offset);
    }

    private static EpgModel programme(String title, String start, String stop) {
        EpgModel m = new EpgModel();
        m.setTitle(title);
        m.setStart(start);
        m.setStop(stop);
        m.setChannelId("x.stub");
        return m;
    }
}
