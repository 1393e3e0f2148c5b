package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;
import com.valrera.android.xsbusi.service.WithdrawServiceV7;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one instance of each service. init runs on the main thread when the application starts,
 * because some services build a Handler on the thread that creates them.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static void init() {
        add(new TimeService());
        add(new GameDataService());
        add(new InitConfigService());
        add(new WithdrawServiceV5());
        add(new WithdrawServiceV6());
        add(new WithdrawServiceV7());
        add(new LuckDrawServiceV3());
        add(new RedPacketServiceV3());

        // Nothing else asks for these two configs, so they are fetched now.
        getService(InitConfigService.class).checkConfigUpdate();
        getService(RedPacketServiceV3.class).checkConfigUpdate();
    }

    private static void add(Object service) {
        services.put(service.getClass(), service);
    }

    public static <T> T getService(Class<T> cls) {
        return cls.cast(services.get(cls));
    }
}
