/* Stand-in for the ad SDK's adapter creator. */
package y3;

public class lu {
}
