/*
 * Wraps one AdManager reference in a final field and has no behavior.
 */
package flipboard.service;

final class ServiceHolder {
  final AdManager service;

  ServiceHolder(AdManager service) {
    this.service = service;
  }
}
