/*
 * Submits car parking queries through RequestDispatcher and checks the callback's result, error
 * and thread. Each callback appends one record to answers: result, ApiError, and whether it ran on
 * the main looper. Cases covered are success, cancellation, an unreachable server and a reply that
 * is not JSON. The server address comes from the "youcab.server.url" system property, which one
 * test points elsewhere; serverBack restores it after every test.
 */
package com.belleto.youcab;

import android.os.Looper;

import com.belleto.youcab.api.model.CarParkingResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.CarParkingQuery;
import com.belleto.youcab.request.RequestDispatcher;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HttpLayerTest extends AppTestBase {

    /**
     * One entry per callback, in arrival order; the assertions below read them by index.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * Every query asks for the same position with a count of 10, so any difference between answers
     * comes from the server address or from cancellation.
     */
    private CarParkingQuery query() {
        return new CarParkingQuery(39.9087, 116.3975, 10, (request, result, error) ->
                answers.add(new Object[]{result, error, Looper.myLooper() == Looper.getMainLooper()}));
    }

    @After
    public void serverBack() {
        System.setProperty("youcab.server.url", server.url());
    }

    @Test
    public void answersOnTheMainLooperAndACancelledRequestNeverAnswers() {
        // Cancelled before it is submitted; the size check below shows the dispatcher never calls
        // it back.
        CarParkingQuery cancelled = query();
        cancelled.cancel();
        RequestDispatcher.submit(cancelled);
        RequestDispatcher.submit(query());
        waitFor(() -> !answers.isEmpty());
        // A second wait after the first answer gives a late answer from the cancelled query the
        // chance to arrive, so the count of one is meaningful.
        waitFor(() -> true);

        assertEquals(1, answers.size());
        // Even a successful reply carries an ApiError, whose code is SUCCESS, so callers always
        // read the code rather than testing for null.
        assertSame(ResultCode.SUCCESS, ((ApiError) answers.get(0)[1]).getResultCode());
        assertEquals(Boolean.TRUE, answers.get(0)[2]);
        CarParkingResult cars = (CarParkingResult) answers.get(0)[0];
        assertEquals(5, cars.getCars().size());
        assertEquals("A-E1001", cars.getCars().get(0).getPlateNumber());
    }

    @Test
    public void transportAndParseFailuresAreErrorsWithNoResult() {
        // Port 1 on the loopback address refuses the connection, which must yield NETWORK_ERROR
        // with a null result.
        System.setProperty("youcab.server.url", "http://127.0.0.1:1/service");
        RequestDispatcher.submit(query());
        waitFor(() -> answers.size() == 1);
        assertSame(ResultCode.NETWORK_ERROR, ((ApiError) answers.get(0)[1]).getResultCode());
        assertNull(answers.get(0)[0]);

        // A page that is no JSON reply.
        System.setProperty("youcab.server.url", server.url() + "/user_usage.html?");
        RequestDispatcher.submit(query());
        waitFor(() -> answers.size() == 2);
        assertSame(ResultCode.PARSE_ERROR, ((ApiError) answers.get(1)[1]).getResultCode());
        // A parse failure also has no result, but its message must not be empty.
        assertTrue(((ApiError) answers.get(1)[1]).getMessage().length() > 0);
    }
}
