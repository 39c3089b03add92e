/*
 * Resolves the target's address, pings it repeatedly, and folds each result into packet, error and
 * timing totals. When an ordinary ping throws anything but an interrupt, the attempt is timed with
 * InetAddress.isReachable instead. The totals become a PingStats whose reachable flag and average
 * time pick the value sent in a ConfigFailedEvent: -200 when unreachable, otherwise the rounded
 * average. The loop stops on count, on the shared cancelled flag, or on a thread interrupt, with
 * the last two checked after each attempt.
 */
package app.ping;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.UnknownHostException;

import rocket.service.superv.TrojanConfig;

import app.ping.PingTarget.PingCallback;
import netping.PingOptions;
import netping.PingResult;
import netping.PingStats;
import pinger.PingRunner;
import app.service.ConfigFailedEvent;
import app.service.TrojanService;
import app.trojan.ConfigFailureHandler;
import app.trojan.ConfigStore;
import task.MainThreadHub;

/**
 * Runs one ping session for target, then posts the rounded average latency to the service on
 * the main thread. The callback must be a ConfigFailureHandler whose listener is a
 * TrojanService.ServiceHolder, or the casts throw ClassCastException.
 */
public class PingTask implements Runnable {
    public final PingTarget target;
    public final PingCallback callback;

    public PingTask(PingTarget target, PingCallback callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Resolution runs only when no address was given, and the result is stored on the
            // shared target, so a later run with the same target skips the lookup.
            if (target.address == null && target.hostName != null) {
                target.address = InetAddress.getByName(target.hostName);
            }
        } catch (UnknownHostException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (target.address == null) {
            if (callback != null) {
                callback.onError(new NullPointerException("Address is null"));
            }
            return;
        }
        long totalPackets = 0;
        long totalErrors = 0;
        float totalTime = 0;
        // A value of -1 means no timed sample yet; if every attempt errors, both stay -1 in the
        // stats.
        float minTime = -1;
        float maxTime = -1;
        // With count 0 the second condition keeps the loop going until cancel or interrupt; a
        // negative count runs no attempts and still reports empty stats.
        int countDown = target.count;
        // Cleared at the start, so a cancel set before run began has no effect on this session.
        target.cancelled = false;
        while (countDown > 0 || target.count == 0) {
            PingResult result;
            try {
                result = PingRunner.ping(target.address, target.options);
            } catch (InterruptedException e) {
                result = new PingResult(target.address);
                result.success = false;
                result.error = "Interrupted";
                // Kept set, so the sleep below ends the loop.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Fall back to InetAddress.isReachable when the regular ping fails
                result = new PingResult(target.address);
                if (target.address == null) {
                    result.success = false;
                } else {
                    try {
                        final long start = System.nanoTime();
                        final PingOptions options = target.options;
                        final InetAddress inetAddress = target.address;
                        // The fallback uses any interface (null), a TTL of 128 and the options'
                        // timeout; elapsed nanoseconds divide by one million, so 2,500,000 ns
                        // gives 2.5 ms.
                        int ttl = 128;
                        int timeout = options.timeout;
                        final boolean reachable = inetAddress.isReachable(null, ttl, timeout);
                        result.timeTaken = (float) (System.nanoTime() - start) / 1000000F;
                        result.success = reachable;
                        if (!reachable) {
                            result.error = "Timed Out";
                        }
                    } catch (IOException ee) {
                        result.success = false;
                        result.error = "IOException: " + ee.getMessage();
                    }
                }
            }
            totalPackets++;
            // Only a non-null error counts as a failure; an interrupted attempt sets error and is
            // counted, while a result without error adds its time to the total, minimum and
            // maximum.
            if (result.error != null) {
                totalErrors++;
            } else {
                totalTime += result.timeTaken;
                if (maxTime == -1 || result.timeTaken > maxTime) {
                    maxTime = result.timeTaken;
                }
                if (minTime == -1 || result.timeTaken < minTime) {
                    minTime = result.timeTaken;
                }
            }

            // The cancel flag is read only after an attempt, so an attempt in progress finishes
            // and is counted before the loop stops.
            countDown--;
            if (target.cancelled) {
                break;
            }
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                // An interrupt stops the loop like a cancel.
                e.printStackTrace();
                break;
            }
        }
        if (callback != null) {
            PingStats stats = new PingStats(target.address, totalPackets, totalErrors, totalTime, minTime, maxTime);
            ConfigFailureHandler latencyCallback = (ConfigFailureHandler) callback;
            ConfigStore.SourceHolder listener = latencyCallback.listener;
            TrojanConfig config = latencyCallback.config;
            // serviceRef.get() may return null. In that case no latency update is posted.
            TrojanService service = ((TrojanService.ServiceHolder) listener).serviceRef.get();
            if (service != null) {
                if (!stats.reachable) {
                    MainThreadHub hub = MainThreadHub.ExecutorHolder.instance;
                    // An unreachable result sends -200 in place of a latency.
                    ConfigFailedEvent update = new ConfigFailedEvent(service, config, -200.0F);
                    hub.handler.post(update);
                } else {
                    // Round to one decimal place (half up)
                    float latency = BigDecimal.valueOf(stats.averageTime).setScale(1, RoundingMode.HALF_UP).floatValue();
                    MainThreadHub hub = MainThreadHub.ExecutorHolder.instance;
                    ConfigFailedEvent update = new ConfigFailedEvent(service, config, latency);
                    hub.handler.post(update);
                }
            }
        }
    }
}
