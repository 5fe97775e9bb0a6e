/*
 * Exposes three JavaScript calls (read, readPresence and write) that all go through execute.
 * execute admits one operation at a time and runs it on a single worker thread, where it opens the
 * internal PICC reader through NeptuneLiteUser and drives PaxMifareReader. Results become a
 * JSObject through toJson, and failures are rejected with a string code. The pause and destroy
 * hooks set paused and bump generation, so an operation already running stops at its next
 * cancellation check.
 */
package com.dordemex.pos;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.pax.dal.IPicc;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

@CapacitorPlugin(name = "PaxMifare")
public class PaxMifarePlugin extends Plugin {
  /**
   * One thread runs each operation off the calling thread; together with busy, at most one
   * operation is queued or running.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  /**
   * Set by compareAndSet in execute and cleared in the worker's finally block or on rejection, so
   * a second call made meanwhile gets reader_busy.
   */
  private final AtomicBoolean busy = new AtomicBoolean();
  private volatile boolean paused;
  /**
   * Each operation captures this at submission, so a pause followed by a quick resume still
   * cancels it: if 3 was captured and a pause makes it 4, the supplier stays true after paused is
   * cleared.
   */
  private volatile long generation;

  @PluginMethod
  public void read(PluginCall call) { execute(call, "read"); }

  @PluginMethod
  public void readPresence(PluginCall call) { execute(call, "presence"); }

  @PluginMethod
  public void write(PluginCall call) { execute(call, "write"); }

  private void execute(PluginCall call, String operation) {
    if (paused) {
      call.reject("PAX card reader is inactive", "session_closed");
      return;
    }
    if (!busy.compareAndSet(false, true)) {
      call.reject("PAX card reader is busy", "reader_busy");
      return;
    }
    long operationGeneration = generation;
    try {
      worker.execute(() -> {
      JSObject result = null;
      Exception failure = null;
      // Kept as the code for generic exceptions and for LinkageError, which carry no reader code
      // of their own.
      String code = "reader_unavailable";
      try {
        Context context = getContext().getApplicationContext();
        IPicc picc = NeptuneLiteUser.getInstance().getDal(context)
          .getPicc(EPiccType.INTERNAL);
        // The operation is cancelled once the app pauses or a newer session starts.
        result = toJson(new PaxMifareReader(picc,
          () -> paused || generation != operationGeneration).execute(
            operation, call.getString("text"), call.getString("expectedUidHex"),
            call.getInt("timeout",
              operation.equals("presence") ? 300 : 10000)));
      } catch (PaxMifareReader.ReaderException exception) {
        failure = exception;
        code = exception.code;
      } catch (PiccDevException exception) {
        failure = exception;
        code = errorCode(exception.getErrCode());
      } catch (Exception exception) {
        failure = exception;
      } catch (LinkageError exception) {
        // Linkage failures are wrapped so they reach the JavaScript caller like any other failure
        // instead of escaping the worker task.
        failure = new Exception("PAX Neptune service is unavailable on this device", exception);
      } finally {
        // Released before resolving or rejecting, so the caller can start its next operation from
        // inside the callback.
        busy.set(false);
      }
      if (failure == null) call.resolve(result);
      else call.reject("PAX card reader: " + failure.getMessage(), code, failure);
      });
    } catch (RejectedExecutionException exception) {
      // After handleOnDestroy shuts the worker down, submission fails and no task will clear busy,
      // so it is released here.
      busy.set(false);
      call.reject("PAX card reader is closed", "session_closed", exception);
    }
  }

  /**
   * Maps numeric PiccDevException codes to the codes sent to JavaScript; any code not listed
   * becomes reader_unavailable.
   */
  static String errorCode(int code) {
    switch (code) {
      case 4:
      case 7: return "multiple_cards";
      case 3: return "card_not_present";
      case 8: return "communication_timeout";
      case 11:
      case 12: return "login_failed";
      case 10: return "read_failed";
      default: return "reader_unavailable";
    }
  }

  /**
   * Card identity fields are always set; block and payload fields appear only when data was
   * filled, meaning read or write, never presence.
   */
  private static JSObject toJson(PaxMifareReader.Result value) {
    JSObject result = new JSObject();
    result.put("uidHex", PaxMifareReader.hex(value.uid));
    result.put("atqaHex", value.atqaHex);
    result.put("cardFamily", "mifare");
    result.put("cardStorage", "classic");
    result.put("cardType", value.classic4k ? "S70" : "S50");
    result.put("cardVariant", value.classic4k ? "mifare-classic-4k" : "mifare-classic-1k");
    if (value.data != null) {
      JSArray blocks = new JSArray();
      for (int block : PaxMifareReader.blocks()) blocks.put(block);
      result.put("blocks", blocks);
      result.put("blockSize", PaxMifareReader.BLOCK_SIZE);
      result.put("numberOfBytes", PaxMifareReader.PAYLOAD_LENGTH);
      result.put("text", new String(value.data, StandardCharsets.US_ASCII));
      result.put("dataHex", PaxMifareReader.hex(value.data));
      result.put("verified", value.verified);
    }
    return result;
  }

  @Override
  protected void handleOnPause() {
    paused = true;
    generation += 1;
  }

  /**
   * Only paused is cleared, so operations captured under an older generation stay cancelled.
   */
  @Override
  protected void handleOnResume() { paused = false; }

  @Override
  protected void handleOnDestroy() {
    paused = true;
    generation += 1;
    worker.shutdown();
  }
}
