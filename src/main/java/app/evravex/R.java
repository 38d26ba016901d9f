package app.evravex;

public final class R {
   private R() {
   }

   public static final class string {
      public static int string1 = 2132017898;

      private string() {
      }
   }
}
