/*
 * Tests the need-speed job and its ping parsing. The first test reads NetworkConfig's authority,
 * runs the job, waits for jobFinished, then reloads the config to see what was stored; which hosts
 * this machine can reach decides the expected result. The second feeds PingTask one delayed reply
 * line and checks the time it parses.
 */
package com.bravimex.weatherlive.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bravimex.weatherlive.TestHost;
import com.bravimex.weatherlive.core.location.NetworkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The need-speed job pings the two weather hosts with this machine's ping and keeps the one that answers. */
@RunWith(RobolectricTestRunner.class)
public class NeedSpeedServiceTest {
    private static boolean answers(String host) throws Exception {
        // One echo (-c 1) with a one-second deadline (-w 1); exit code 0 means a reply arrived.
        return new ProcessBuilder("ping", "-c", "1", "-w", "1", host).start().waitFor() == 0;
    }

    @Test
    public void savesTheHostThatAnswers() throws Exception {
        NetworkConfig config = NetworkConfig.getInstance();
        config.setContext(RuntimeEnvironment.getApplication());
        config.loadConfig();
        assertEquals("forecast-primary.example", config.getAuthority());
        NeedSpeedService service = Robolectric.buildService(NeedSpeedService.class).create().get();
        // The job finishes asynchronously, so the shadow is polled until jobFinished has been
        // called.
        service.onStartJob(null);
        TestHost.await(() -> shadowOf(service).getIsJobFinished());

        config.loadConfig();
        String saved = config.getAuthority();
        boolean external = answers("external-node.example");
        boolean internal = answers("internal-node.example");
        if (external || internal) {
            // .ci/run points both at this machine; where only one answers, that one is kept.
            assertTrue(saved, saved.equals("external-node.example") ? external : internal && saved.equals("internal-node.example"));
        } else {
            // With neither host reachable, external is expected and the job must ask to be
            // rescheduled.
            assertEquals("external-node.example", saved);
            assertTrue(shadowOf(service).getIsRescheduleNeeded());
        }
    }

    @Test
    public void waitsForTheTimeLineOfAPingThatAnswered() {
        PingTask ping = new PingTask("127.0.0.1") {
            @Override
            public void readStream(String streamId, BufferedReader reader) throws IOException {
                try {
                    // Delaying the reply line by half a second checks that execute waits for the
                    // reader, not just for the process to end.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                super.readStream(streamId, new BufferedReader(new StringReader("64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=12.7 ms")));
            }
        };
        // "time=12.7 ms" yields 12: the fraction is dropped.
        assertEquals(12, ping.execute(null).elapsedTime);
    }
}
