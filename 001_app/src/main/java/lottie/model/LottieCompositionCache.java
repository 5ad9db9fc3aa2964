package lottie.model;

import com.bytedance.adsdk.lottie.g_2;
import com.bytedance.component.sdk.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LottieCompositionCache {
  /**
   * One process-wide instance shared by all callers.
   */
  private static final LottieCompositionCache instance = new LottieCompositionCache();

  public static LottieCompositionCache getInstance() {
    return instance;
  }

  /**
   * The 20 is passed to the store's constructor.
   */
  private final g_2<String, com.bytedance.adsdk.lottie.oo0O_2> cache = new g_2<>(20);

  // Use getInstance().
  LottieCompositionCache() {}

  /**
   * Cache the composition with the given cacheKey. If cacheKey is null, the composition will
   * not be cached.
   */
  public void put(String cacheKey, com.bytedance.adsdk.lottie.oo0O_2 composition) {
    // A null key is ignored, so get(null) always returns null and never reaches the store.
    if (cacheKey == null) {
      return;
    }
    cache.ooo0(cacheKey, composition);
  }

  /** Return the composition for the given cacheKey, or null if it isn't cached. */
  public com.bytedance.adsdk.lottie.oo0O_2 get(String cacheKey) {
    if (cacheKey == null) {
      return null;
    }
    return cache.oooO(cacheKey);
  }
}
