package window

import android.content.Context
import callbacks.ProduceNewData

public fun interface WindowMetricsCalculator {
    public fun computeWindowMetrics(context: Context): WindowMetrics

    companion object {

        // Maps the default calculator to the one handed out; identity unless replaced
        private var decorator: ProduceNewData<WindowMetricsCalculator, WindowMetricsCalculator>
                = ProduceNewData { it }

        /**
         * Created once with the companion and shared by every getInstance() call.
         */
        private val defaultCalculator: WindowMetricsCalculatorImpl = WindowMetricsCalculatorImpl()

        /**
         * Passes the shared default through decorator. With the identity mapping, callers get that
         * default itself.
         */
        public fun getInstance(): WindowMetricsCalculator {
            return this.decorator.produceNewData(defaultCalculator)
        }
    }
}
