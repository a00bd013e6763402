package appmain;

/**
 * Maps progress as a subinterval of the total progress.
 * Scales the delegate, notifying it only when the percentage changes.
 *
 */
class ProgressScaler implements ProgressListener {
  /**
   * Constructs a scaler.
   *
   * @param offset
   *        The progress already made before this stage
   * @param total
   *        The progress value that corresponds to 100 percent
   * @param delegate
   *        The entity being informed of the progress
   */
  ProgressScaler(int offset, int total, ProgressListener delegate) {
    this.offset = offset;
    this.total = total;
    this.delegate = delegate;
    // -1 is never a computed value, so the first call is always forwarded.
    lastPercent = -1;
  }

  public void onProgress(int percent) {
    // Integer division truncates: offset 50, total 200 and percent 30 give 80 * 100 / 200 = 40. A
    // total of zero throws ArithmeticException.
    int observed = (offset + percent) * 100 / total;
    if (lastPercent == observed)
      return;
    delegate.onProgress(lastPercent = observed);
  }
  int lastPercent;

  final int offset;
  final int total;
  final ProgressListener delegate;
}
