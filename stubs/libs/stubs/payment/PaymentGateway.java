// Stand-in for the payment service that PayPalActivity charges through (a billing service, not
// rebuilt here): it answers every payment as not paid. Only test code may hand in another gateway.
package stubs.payment;

public abstract class PaymentGateway {

    public interface Result {
        void onPaid(String transactionId);

        void onUnpaid();
    }

    private static PaymentGateway gateway = new PaymentGateway() {
        @Override
        public void pay(String description, double amount, Result result) {
            result.onUnpaid();
        }
    };

    public static PaymentGateway get() {
        return gateway;
    }

    public static void set(PaymentGateway paymentGateway) {
        gateway = paymentGateway;
    }

    public abstract void pay(String description, double amount, Result result);
}
