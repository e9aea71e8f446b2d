/*
 * Checks three helpers: the thread-bound random provider, PipelineFunction's choice of result by
 * kind, and FunctionAdapter's conversion, by mode, of the value it passes to its callback. Each
 * test builds its own objects, so no state carries from one test to the next.
 */
package app.webview

import app.random.RandomProvider
import com.google.firebase.firestore.model.MutableDocument
import common.NullValueHolder
import core.NumericValue
import java.util.Random
import java.util.concurrent.Executors
import model.Entry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import session.SessionComponentInput

class FunctionJobsTest {

    @Test
    fun randomDrawsComeFromTheThreadsJavaRandom() {
        val provider = RandomProvider()
        // Seeding this thread's Random makes its draws match a fresh Random(42).
        provider.javaRandom().setSeed(42)
        val expected = Random(42)
        assertEquals(expected.nextInt(), provider.nextInt())
        // Four bits drawn must equal the top four bits of the expected generator's next int, a
        // value from 0 to 15.
        assertEquals(expected.nextInt() ushr 28, provider.nextBits(4))
        assertTrue(provider.nextInt(10) in 0..9)
        // The same thread must get the same Random each time.
        assertSame(provider.javaRandom(), provider.javaRandom())
        // A different thread must get its own Random, not this one.
        val other = Executors.newSingleThreadExecutor().submit<Any> { provider.javaRandom() }.get()
        assertNotSame(provider.javaRandom(), other)
    }

    @Test
    fun pipelineFunctionsDispatchOnKind() {
        val args = listOf(1, 2)
        // Kinds 0 to 3 give null whatever the arguments.
        for (kind in 0..3) assertNull(PipelineFunction(kind).invoke(args))
        assertSame(NullValueHolder.instance, PipelineFunction(4).invoke(null))
        // These kinds return the name of a function and their argument as a two-element list.
        assertEquals(listOf("ArrayKt.m", args), PipelineFunction(8).invoke(args))
        assertEquals(listOf("ArrayKt.t", args), PipelineFunction(20).invoke(args))
        assertEquals(listOf("MapsKt.b", args), PipelineFunction(28).invoke(args))
        val input = SessionComponentInput()
        assertEquals(listOf("MainModule.c", input), PipelineFunction(29).invoke(input))
    }

    @Test
    fun functionAdapterConvertsTheValueForItsMode() {
        val seen = ArrayList<Any?>()
        val callback = object : kotlin.jvm.functions.Function1<Any?, Any?> {
            override fun invoke(p1: Any?): Any? = "result".also { seen += p1 }
        }
        // Mode 0 wraps the Result in a ResultWrapper for the callback and returns Unit instead of
        // the callback's result.
        assertEquals(Unit, FunctionAdapter(callback, 0).invoke(Result.success(1)))
        assertEquals(Result.success(1), (seen.single() as ResultWrapper).result)
        seen.clear()
        FunctionAdapter(callback, 3).invoke(7)
        FunctionAdapter(callback, 4).invoke(NumericValue(3))
        FunctionAdapter(callback, 5).invoke(listOf(Entry("key", 1)))
        // 7 passes as it is, NumericValue(3) becomes 3.0, and each Entry becomes a [key, value]
        // list.
        assertEquals(listOf(7, 3.0, listOf(listOf("key", 1))), seen)
        // Mode 2 returns a function name paired with whatever the callback returned.
        assertEquals(listOf("LogicalKt.d", "result"), FunctionAdapter(callback, 2).invoke(MutableDocument()))
    }
}
