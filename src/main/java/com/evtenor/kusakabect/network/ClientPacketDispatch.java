/*
 * Runs a named public static method of the client handler class, only on the client dist, finding
 * that class by name at runtime so nothing here refers to it at compile time.
 */
package com.evtenor.kusakabect.network;

import java.lang.reflect.Method;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class ClientPacketDispatch {
	private ClientPacketDispatch() {
	}

	public static void run(String method, Class<?>[] parameterTypes, Object... arguments) {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> invoke(method, parameterTypes, arguments));
	}

	private static void invoke(String method, Class<?>[] parameterTypes, Object... arguments) {
		try {
			Class<?> handlers = Class.forName("com.evtenor.kusakabect.client.KusakabeClientNetworkHandlers");
			// Lookup needs the exact declared parameter types, so int.class and Integer.class are
			// not interchangeable; any reflective failure, including an exception thrown by the
			// handler itself, is rethrown as IllegalStateException.
			Method target = handlers.getMethod(method, parameterTypes);
			target.invoke(null, arguments);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
