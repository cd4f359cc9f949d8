package geo.math;

public final class DistanceMath {

   public static double absDifference(final double a, final double b) {
      // Only a is made non-negative before subtracting: a = -3, b = 1 gives 2.
      return Math.abs(Math.abs(a) - b);
   }
}
