/*
 * Lists network policies, each tagged with an integer code, and fills a static SparseArray that
 * maps each code from -1 to 4 back to its constant when the enum loads.
 */
package app.policy;

import android.util.SparseArray;

public enum NetworkPolicy {
  DEFAULT(0),
  UNMETERED_ONLY(1),
  UNMETERED_OR_DAILY(2),
  FAST_IF_RADIO_AWAKE(3),
  NEVER(4),
  UNRECOGNIZED(-1);

  NetworkPolicy(int value) {}

  private static final SparseArray<NetworkPolicy> container = new SparseArray<>();

  static {
    container.put(0, DEFAULT);
    container.put(1, UNMETERED_ONLY);
    container.put(2, UNMETERED_OR_DAILY);
    container.put(3, FAST_IF_RADIO_AWAKE);
    container.put(4, NEVER);
    container.put(-1, UNRECOGNIZED);
  }
}
