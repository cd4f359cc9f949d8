package geo.math;

public final class DistanceMath {

   public static double absDifference(final double a, final double b) {
      // The size of the difference: a = -3, b = 1 gives 4.
      return Math.abs(a - b);
   }
}
