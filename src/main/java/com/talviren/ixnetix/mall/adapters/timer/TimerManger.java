/*
 * Runs a repeating tick on the main looper and passes it to every registered callback. start sends
 * an immediate message. The handler then calls each callback with the key it was registered under
 * and, while running is still set, queues the next message one second later. stop clears running
 * and removes any queued message, and reset also empties the map. Because callbacks are kept in a
 * map, registering the same key again replaces its earlier callback.
 */
package com.talviren.ixnetix.mall.adapters.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城实现的计时器
 * 该计时器每秒通过回调通知所有已注册的对象
 */
public class TimerManger {

    private static TimerManger instance;

    private TimerManger() {
    }

    /**
     * The second null check, made under the class lock, covers a thread that waited on the lock
     * while another thread created the instance.
     */
    public static TimerManger getInstance() {
        if (instance == null) {
            synchronized (TimerManger.class) {
                if (instance == null) {
                    instance = new TimerManger();
                }
            }
        }
        return instance;
    }

    /**
     * The handler checks this flag after each tick, and while it is false no further tick is
     * queued.
     */
    private static boolean running;
    private HashMap<Object, Callback> callbacks = new HashMap<>();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // 开始执行定时任务
                notifyCallbacks();
                // A callback may have stopped the timer during this tick.
                if (running) {
                    scheduleTick();
                }
            }
        }
    };

    // 开始消息循环
    private void scheduleTick() {
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    // 执行回调
    public void notifyCallbacks() {
        // The entries come in HashMap order, so callbacks for different keys run in no fixed
        // order.
        for (Map.Entry<Object, Callback> entry : callbacks.entrySet()) {
            entry.getValue().onTick(entry.getKey());
        }
    }

    // 开始循环
    public void start() {
        // The guard stops a second start from queuing a parallel chain of ticks that would fire
        // twice per second.
        if (!running) {
            running = true;
            handler.sendEmptyMessage(0);
        }
    }

    // 停止循环
    public void stop() {
        running = false;
        handler.removeMessages(0);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    // 清空回调并停止循环
    public void reset() {
        callbacks.clear();
        stop();
    }

    // 注册对象及其回调
    public void register(Object key, Callback value) {
        callbacks.put(key, value);
    }

    // 计时器每次触发时的回调
    public interface Callback {
        void onTick(Object objectToTick);
    }
}
