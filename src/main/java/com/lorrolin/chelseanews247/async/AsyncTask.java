/*
 * Runs a task in three steps: onPreExecute on the caller's thread, doInBackground on AsyncWorker's
 * executor, then onPostExecute or onBackgroundError posted through AsyncWorker's handler.
 */
package com.lorrolin.chelseanews247.async;

public abstract class AsyncTask<INPUT, PROGRESS, OUTPUT> {

    public AsyncTask<INPUT, PROGRESS, OUTPUT> execute(){
        return execute(null);
    }

    /**
     * Returns before the work finishes, so results arrive only through the callbacks, and each
     * call schedules another run.
     */
    public AsyncTask<INPUT, PROGRESS, OUTPUT> execute(INPUT input){
        onPreExecute();

        AsyncWorker.getInstance().getExecutorService().execute(() -> {
            try {
                OUTPUT output = doInBackground(input);
                AsyncWorker.getInstance().getHandler().post(() -> onPostExecute(output));
            }catch (Exception e){
                e.printStackTrace();
                AsyncWorker.getInstance().getHandler().post(() -> onBackgroundError(e));
            }
        });

        return this;
    }

    protected void onPreExecute(){

    }

    protected abstract OUTPUT doInBackground(INPUT input) throws Exception;

    protected void onPostExecute(OUTPUT result){

    }

    protected abstract void onBackgroundError(Exception e);
}
