package com.valvoria.bubble;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;
import com.valrera.android.xsbusi.service.WithdrawServiceV7;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServerStub;

/**
 * Runs the app as Android starts it (the manifest's Application, then the launcher) against the
 * game-server stand-in, which answers from a fresh copy of stubs/server in target/server-data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final File DATA = new File("target/server-data");
    private static GameServerStub server;

    protected MainActivity game;

    @BeforeClass
    public static void startServer() throws IOException {
        resetData();
        if (server == null) {
            try {
                server = GameServerStub.start(18461, DATA);
            } catch (BindException e) {
                // already started by a test class loaded in another sandbox; it serves DATA too
            }
        }
    }

    @Before
    public void startGame() {
        // static flags outlive the Application that each test gets anew
        WithdrawServiceV5.isExpired = true;
        WithdrawServiceV6.isExpired = true;
        WithdrawServiceV7.isExpired = true;
        ShadowLog.clear();
        waitFor(() -> ServiceManager.getService(InitConfigService.class).isBusiOpen()
                && ServiceManager.getService(RedPacketServiceV3.class).isConfigReady());
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restoreData() throws IOException {
        resetData();
    }

    private static void resetData() throws IOException {
        DATA.mkdirs();
        for (File file : DATA.listFiles()) {
            file.delete();
        }
        for (File file : new File("stubs/server").listFiles()) {
            Files.copy(file.toPath(), new File(DATA, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Makes the stand-in answer an action with this JSON.
     */
    protected static void answer(String action, String json) {
        try {
            Files.write(new File(DATA, action.replaceFirst("^/", "").replace('/', '_') + ".json").toPath(),
                    json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; answers arrive from other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Messages the game got for this event, oldest first.
     */
    protected static List<String> gameGot(String event) {
        return logged("UnityPlayer", "XSSdk." + event + " ");
    }

    /**
     * Parameters of each analytics event of this name, oldest first.
     */
    protected static List<String> analytics(String event) {
        return logged("FirebaseAnalytics", event + " ");
    }

    private static List<String> logged(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == Log.INFO && item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }
}
