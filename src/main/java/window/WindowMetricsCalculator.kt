package window

import android.content.Context
import callbacks.ProduceNewData

public fun interface WindowMetricsCalculator {
    public fun a(context: Context): WindowMetrics

    companion object {

        // Maps the default calculator to the one handed out; identity unless replaced
        private var b: ProduceNewData<WindowMetricsCalculator, WindowMetricsCalculator>
                = ProduceNewData { it }

        /**
         * Created once with the companion and shared by every c() call.
         */
        private val c: WindowMetricsCalculatorImpl = WindowMetricsCalculatorImpl()

        /**
         * Passes the shared default through b. With the identity mapping, callers get that default
         * itself.
         */
        public fun c(): WindowMetricsCalculator {
            return this.b.produceNewData(c)
        }
    }
}
