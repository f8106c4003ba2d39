/*
 * Empty marker interface. It declares no methods, so implementing it adds no behaviour.
 */
package com.dornelio.easy.uninstaller.antivirus;

public interface NoProGuard {
}
