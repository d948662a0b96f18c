package app.casino;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import casino.playw.slotmachine.Mid;

// The phone that the tests play on: the emulator running Mid with the shipped descriptor.
public class Phone {
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  // starts the game; each setting "Name: value" replaces the descriptor's, "Name:" drops it
  static void start(String... settings) throws Exception {
    List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("slotmachine.jad")));
    for (String setting : settings) {
      // The name keeps its colon, so "Foo:" drops "Foo: x" but not "FooBar: y".
      String name = setting.substring(0, setting.indexOf(':') + 1);
      lines.removeIf(line -> line.startsWith(name));
      if (!setting.endsWith(":")) lines.add(setting);
    }
    // A temporary copy, so the shipped slotmachine.jad is never changed.
    File jad = File.createTempFile("game", ".jad");
    jad.deleteOnExit();
    Files.write(jad.toPath(), lines);
    Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "casino.playw.slotmachine.Mid" });
    // The canvas's font being set marks that the game has loaded.
    until(() -> SlotMachineCanvas.font != null);
  }

  // starts the game and answers the sound question, up to the main menu
  static void startToMenu(String... settings) throws Exception {
    start(settings);
    press(FIRE);
    until(() -> SlotMachineCanvas.phase == 4 && SlotMachineCanvas.screenState == 2);
    // Fire alone answers the sound question with Off; SoundTest answers On with Up, then Fire.
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 1);
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 2 && SlotMachineCanvas.phase == 0);
  }

  // up to the world map, through Play without progress
  static void startToMap() throws Exception {
    startToMenu();
    press(FIRE);
    until(() -> SlotMachineCanvas.screenState == 3);
  }

  // picks the main menu's item, counted from Play
  static void choose(int item) {
    // Item 0 is Play; each Down moves one item further.
    for (int i = 0; i < item; i++) press(DOWN);
    press(FIRE);
  }

  static void press(int... keys) {
    for (int key : keys) {
      Mid.canvas.keyPressed(key);
      Mid.canvas.keyReleased(key);
      // Gives the game's own thread time to act on a key before the next one.
      pause(150);
    }
  }

  static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static void until(BooleanSupplier condition) {
    // Fails the test after 15 s instead of hanging, checking every 20 ms.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      assertTrue("the game did not get there", System.currentTimeMillis() < end);
      pause(20);
    }
  }

  static String dialogText() {
    return (String) field(Mid.canvas.overlay, "text");
  }

  static int freePort() throws IOException {
    // Port 0 lets the system pick the port; the socket is closed on return, so the port is only
    // free, not held.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  // the score server stand-in of stubs/, on that port
  static Process scoreServer(int port) throws Exception {
    // Runs the single-file source with the test's own JVM; inheritIO puts its log in the test
    // output.
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port).inheritIO().start();
    // The server counts as ready once a connection to its port succeeds.
    until(() -> {
      try (Socket socket = new Socket("localhost", port)) {
        return true;
      } catch (IOException e) {
        return false;
      }
    });
    return server;
  }

  // from the map, enters the casino and dismisses the hostess's welcome
  static SlotReels enterCasino(int casino) {
    for (int i = 0; i < casino; i++) press(RIGHT);
    press(FIRE);
    // The round must exist and show the welcome (gameState 4) before the left soft key can dismiss
    // it.
    until(() -> SlotMachineCanvas.subState == 2 && round() != null && round().gameState == 4);
    press(LEFT_SOFT);
    // Mode -1 with gameState 0 is the round waiting for a bet or a spin.
    until(() -> round().mode == -1 && round().gameState == 0);
    return round();
  }

  // the host's players that are playing
  static long playing() {
    // A static field, hence no owner object.
    List<?> players = (List<?>) field(MIDletBridge.class, null, "players");
    return players.stream().filter(p -> ((Player) p).getState() == Player.STARTED).count();
  }

  // waits for the spin to end and its win to reach the credits
  static void spun(SlotReels round) {
    // An idle round is not enough; the credits count as final only once the win popup has closed
    // too.
    until(() -> round.gameState == 0 && !(Boolean) field(round, "showWinPopup"));
  }

  // fills each reel's strip with one symbol, for the round's first spin
  static void reels(SlotReels round, int... symbols) {
    int[][] reels = (int[][]) field(round, "reels");
    // Changes the round's array in place; exactly three reels are filled, so symbols needs at
    // least three values.
    for (int reel = 0; reel < 3; reel++) Arrays.fill(reels[reel], symbols[reel]);
  }

  static Object field(Object owner, String name) {
    return field(owner.getClass(), owner, name);
  }

  static Object field(Class<?> type, Object owner, String name) {
    try {
      // Finds fields declared on that class only, not inherited ones.
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  static SlotReels round() {
    return (SlotReels) field(Mid.canvas, "round");
  }

  static BufferedImage screen() {
    // Works only with the J2SE device, whose display image wraps a BufferedImage.
    return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
  }
}
