// Stand-in for the anonymous ClassValue inside kotlinx.coroutines' ClassValueCtorCache, which javac cannot name:
// only lets the decompiled sg/bigo/ads/common/i/a$$ExternalSyntheticApiModelOutline0 compile; it caches null for every class.
package kotlinx.coroutines.internal;

public class ClassValueCtorCache$cache$1 extends ClassValue<Object> {

	public ClassValueCtorCache$cache$1() {
	}

	@Override
	protected Object computeValue(Class<?> type) {
		return null;
	}
}
