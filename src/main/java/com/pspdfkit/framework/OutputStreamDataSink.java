/*
 * Adapts an OutputStream to the native data sink: each writeData call writes the whole array to
 * the stream, and finish closes it.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDataSink;

import java.io.IOException;
import java.io.OutputStream;

/** A {@link NativeDataSink} that writes into an {@link OutputStream}. **/
public final class OutputStreamDataSink extends NativeDataSink {
  @NonNull private OutputStream outputStream;

  public OutputStreamDataSink(@NonNull OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  @Override
  public final boolean writeData(@NonNull byte[] source) {
    try {
      outputStream.write(source);
    } catch (IOException e) {
      // IO failures from writing and closing are not thrown but reported as false.
      return false;
    }
    return true;
  }

  @Override
  public final boolean finish() {
    try {
      outputStream.close();
    } catch (IOException e) {
        return false;
    }
    return true;
  }
}
