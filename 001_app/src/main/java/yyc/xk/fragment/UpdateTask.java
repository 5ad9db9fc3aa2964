package yyc.xk.fragment;

class UpdateTask implements Runnable {
    final edgeView fragment;
    UpdateTask(edgeView fragment) {
        this.fragment=fragment;
    }

    public void run() {
    }
}
