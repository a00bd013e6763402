/*
 * Names two media categories; the enum carries no data or behaviour.
 */
package appmain;

public enum MediaType
{
	Screenshots,
	Videos
}
