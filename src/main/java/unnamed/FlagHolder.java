/*
 * Holds a single private static boolean flag that starts out true.
 */
package unnamed;

public final class FlagHolder 
{
  private static boolean enabled = true;
}
